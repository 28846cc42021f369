package jp.draralor.kikaku.jorudanstyle.common.textspeech;

/**
 * Observer of JDSTextSpeechManager.
 */
public interface JDSTextSpeechManagerInterface {
    /**
     * @param status TextToSpeech.SUCCESS or TextToSpeech.ERROR
     */
    void onInit(int status);
}
