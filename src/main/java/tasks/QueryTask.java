package tasks;

/**
 * Type of WolframAlphaApplication.queuedResult and resultBundle; nothing reads those fields yet.
 */
public class QueryTask {
}
