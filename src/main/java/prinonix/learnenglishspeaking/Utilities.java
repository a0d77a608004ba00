package prinonix.learnenglishspeaking;

/**
 * Time conversions for the player's labels and seek bar.
 */
public class Utilities {

    /**
     * Gives "m:ss", or "h:mm:ss" from one hour on.
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;

        String minutesString = (hours > 0 && minutes < 10) ? "0" + minutes : "" + minutes;
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        return (hours > 0 ? hours + ":" : "") + minutesString + ":" + secondsString;
    }

    /**
     * Gives the played part in percent, 0 to 100. A total of 0 gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0)
            return 0;
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Turns a percent of totalDuration back into a position in milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
