/*
 * Plain value object for one conversation entry: its id, the threadId it is linked to, its text
 * content and an audio address. Both ids are boxed Integer, so they may be null, and unboxing a
 * null into an int throws NullPointerException. No field is checked or derived.
 */
package prinonix.learnenglishspeaking.model;

public class Conversation {
    private Integer id;
    private Integer threadId;
    private String content;
    private String audioUrl;

    public Conversation() {}

    public Conversation(Integer id, Integer threadId, String content, String audioUrl) {
        this.id = id;
        this.threadId = threadId;
        this.content = content;
        this.audioUrl = audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setThreadId(Integer threadId) {
        this.threadId = threadId;
    }

    public Integer getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getThreadId() {
        return threadId;
    }

    public String getContent() {
        return content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}
