/*
 * Holds the state of one download: the source address, the target file name, the total and
 * downloaded byte counts, a percentage and a progress bar reference. The fields are public and
 * also have accessors, so callers can write them either way. Nothing here keeps the counts and the
 * percentage consistent with each other.
 */
package prinonix.learnenglishspeaking.download;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class FileDownload {
    public String url;
    public String filename;
    public long lengtotal;
    public long lengdownload;
    /**
     * Stored exactly as given and never computed from lengdownload and lengtotal here, so callers
     * must update it alongside them.
     */
    public int percent;
    public int threadid = 0;
    public void setThreadid(int threadid) {
        this.threadid = threadid;
    }
    public int getThreadid() {
        return threadid;
    }
    /**
     * Setting it only stores the reference; this class never updates the bar itself.
     */
    public NumberProgressBar progressBar;
    public void setProgressBar(NumberProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    public NumberProgressBar getProgressBar() {
        return progressBar;
    }
    public FileDownload() {}
    public String getFilename() {
        return filename;
    }
    public long geLengtotal() {
        return lengtotal;
    }
    public long getLengdownload() {
        return lengdownload;
    }
    public String getUrl() {
        return url;
    }
    public void setLengtotal(long _lengtotal){
        this.lengtotal = _lengtotal;
    }
    public void setLengdownload(long _lengdownload) {
        this.lengdownload = _lengdownload;
    }
    public int getPercent() {
        return percent;
    }
    public void setFilename(String _filename) {
        this.filename = _filename;
    }
    public void setUrl(String _url) {
        this.url = _url;
    }
    public void setPercent(final int _percent) {
        this.percent = _percent;
    }
}
