/*
 * Wraps one shared Android TextToSpeech engine that speaks a single stored text in a chosen
 * locale, Japanese by default. Callers call init to build the engine, which reports back through
 * onInit, and the status is passed on to the registered observer. setText and setLang are then
 * used before start, and release tears the engine down.
 */
package jp.draralor.kikaku.jorudanstyle.common.textspeech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;

public class JDSTextSpeechManager implements TextToSpeech.OnInitListener {

    private Locale mLocale = Locale.JAPAN;
    private String mText;
    private TextToSpeech mTTS;
    private JDSTextSpeechManagerInterface mObserver;

    private static final JDSTextSpeechManager ourInstance = new JDSTextSpeechManager();

    public static JDSTextSpeechManager getInstance() {
        return ourInstance;
    }

    private JDSTextSpeechManager() {
    }

    /**
     * A failed status drops the engine, so later start, stop and isLangAvailable calls act as if
     * it had never been created.
     */
    @Override
    public void onInit(int status) {

        if(status != TextToSpeech.SUCCESS) {
            mTTS = null;
        }

        if(mObserver != null && mObserver instanceof JDSTextSpeechManagerInterface) {
            mObserver.onInit(status);
        }
    }

    public void setLang(Locale lang) {
        mLocale = lang;
    }

    public Locale Lang() {
        return mLocale;
    }

    /**
     * TextToSpeech gives zero or a positive code when the language, or also its country or
     * variant, is supported, and a negative code for missing data or no support. With no engine
     * the answer is false.
     */
    public boolean isLangAvailable(Locale lang) {

        boolean result = false;

        if(mTTS != null) {

            int available = mTTS.isLanguageAvailable(lang);

            if(available >= 0) {
                result = true;
            }
        }

        return result;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setObserver(JDSTextSpeechManagerInterface observer) {
        mObserver = observer;
    }

    /**
     * Releasing first keeps only one engine alive when init is called again.
     */
    public void init() {

        release();

        mTTS = new TextToSpeech(JDSApplicationManager.getInstance().getApplicationContext(), this);
    }

    public void release() {

        if(mTTS != null) {
            stop();
            mTTS.shutdown();
            mTTS = null;
        }
    }

    public void start() {

        if(mTTS != null && isLangAvailable(mLocale)) {
            mTTS.setLanguage(mLocale);
            // QUEUE_FLUSH drops anything still queued, so a new start cuts off the previous
            // utterance.
            mTTS.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    public void stop() {
        if(mTTS != null && mTTS.isSpeaking()) {
            mTTS.stop();
        }
    }
}
