/*
 * A text view that counts down a window of at most 60 seconds on a CountDownTimer2, showing the
 * whole seconds left while disabled and a clickable restart label when the count ends. start first
 * works out how much of the window is left from a timestamp in the AppConfig singleton chosen by
 * countDownType, so a new view of the same type resumes an earlier window. An expired or
 * out-of-range window stamps the current time and starts a full minute. setOnStyleListener lets
 * the host restyle after each tick and at the finish.
 */
package dalsanex.ixrovik.elder.view.countdown;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import dalsanex.ixrovik.core.font.FontUtils;
import dalsanex.ixrovik.elder.R;
import dalsanex.ixrovik.elder.utils.AppConfig;

import app.util.DensityUtils;

import timer.CountDownTimer2;

public class CountDownTimerTextView extends AppCompatTextView {

    public interface CountDownStyleListener {
        void onTickStyle();

        void onFinishStyle();
    }

    private CountDownTimer2 countDownTimer;
    private CountDownStyleListener styleListener;
    private long remainingMillis = 60 * 1000;
    /**
     * Selects which AppConfig timestamp startCountDown reads; 0, or any value outside 1 to 6, uses
     * no timestamp.
     */
    private int countDownType = 0;

    public CountDownTimerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTimer();
    }

    private void initTimer() {
        // Field initializers run before the constructor body, so the timer is built with the 60000
        // ms initial value.
        countDownTimer = new CountDownTimer2(remainingMillis, 1000L) {
            @Override
            public void onFinish() {
                applyRestartStyle();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                setToTickStyle(millisUntilFinished);
            }
        };
    }

    private void startCountDown() {
        long nowTime = System.currentTimeMillis();
        switch (countDownType) {
            case 1:
                // Example: a refresh stamped 15 s ago gives 60000 - 15000 = 45000 ms left; one
                // stamped 70 s ago gives -10000, which is invalid, so the stamp moves to now and a
                // new window begins.
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().lastRefreshTime);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().lastRefreshTime = nowTime;
                }
                break;
            case 2:
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().lastSyncTime);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().lastSyncTime = nowTime;
                }
                break;
            case 3:
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().lastCheckTime);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().lastCheckTime = nowTime;
                }
                break;
            case 4:
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().retryDelay);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().retryDelay = nowTime;
                }
                break;
            case 5:
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().elapsedTime);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().elapsedTime = nowTime;
                }
                break;
            case 6:
                remainingMillis = 60000L - (nowTime - AppConfig.getInstance().totalTime);
                if (isInvalidRemaining(remainingMillis)) {
                    AppConfig.getInstance().totalTime = nowTime;
                }
                break;
            default:
                break;
        }

        // Clamps every invalid result, including an unchanged value in the default case, to a full
        // 60000 ms.
        if (isInvalidRemaining(remainingMillis)) {
            remainingMillis = 60000L;
        }
        countDownTimer.setRemainingTime(remainingMillis);
    }

    /**
     * Runs on finish and on reset: it re-enables clicks, re-arms the timer with the last computed
     * remainingMillis and tells the listener the count is over.
     */
    private void applyRestartStyle() {
        setText(getContext().getString(R.string.login_phone_code_again));
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        setTextColor(getContext().getResources().getColor(R.color.color_ffffff));
        setClickable(true);
        setEnabled(true);
        setPadding(DensityUtils.dp2px(getContext(), 12), 0, DensityUtils.dp2px(getContext(), 12), 0);
        countDownTimer.setRemainingTime(remainingMillis);
        if (styleListener != null) {
            styleListener.onFinishStyle();
        }
    }

    private void setToTickStyle(long millisUntilFinished) {
        // Integer division shows whole seconds; for example, 45999 ms left shows 45.
        String formattedText = "<font color='#f39c11'>" + millisUntilFinished / 1000
                + "秒</font><font color='#888888'>后重新获取</font>";
        Typeface typeface = FontUtils.getDefaultTypeface(getContext());

        // Reference comparison: the text is made bold only when FontUtils returns Typeface.DEFAULT
        // itself.
        if (Typeface.DEFAULT == typeface) {
            setTypeface(typeface, Typeface.BOLD);
        } else {
            setTypeface(typeface, Typeface.NORMAL);
        }

        setText(Html.fromHtml(formattedText));
        // Disabled while counting, so the label cannot be tapped until the count finishes.
        setClickable(false);
        setEnabled(false);
        setPadding(0, 0, 0, 0);
        if (styleListener != null) {
            styleListener.onTickStyle();
        }
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Both ends are invalid: 0 or less means the window has passed or the stamp was never set, and
     * 60000 or more means the stored time is now or later.
     */
    public boolean isInvalidRemaining(long remainingTime) {
        return remainingTime >= 60000L || remainingTime <= 0;
    }

    /**
     * Cancels first so the running count stops before the restart label is restored.
     */
    public void reset() {
        cancelTimer();
        applyRestartStyle();
    }

    /**
     * Computes and sets the remaining time before starting the timer.
     */
    public void start() {
        startCountDown();
        countDownTimer.start();
    }

    public void setCountDownType(int countDownType) {
        this.countDownType = countDownType;
    }

    public void setOnStyleListener(CountDownStyleListener styleListener) {
        this.styleListener = styleListener;
    }
}
