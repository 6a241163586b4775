package keyboard;

/**
 * Callback receiving a key's codes together with an index.
 */
public interface KeyCodesListener {
  
  /** 
   * Receives the key codes of a key.
   */
  void onKeyCodes(int[] mCodes, int index);

}
