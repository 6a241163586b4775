package http;

/**
 * Type of WolframAlphaApplication.httpSettings; nothing reads that field yet.
 */
public class HttpSettings {
}
