package tasks;

/**
 * Type of WolframAlphaApplication.dataLoader; nothing reads that field yet.
 */
public class DataLoader {
}
