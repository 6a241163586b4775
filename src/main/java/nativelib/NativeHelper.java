package nativelib;

/**
 * Helper for the native library on ARM devices. WolframAlphaApplication.onCreate creates it only when
 * the device has an ARM ABI; no native code is loaded here.
 */
public class NativeHelper {
}
