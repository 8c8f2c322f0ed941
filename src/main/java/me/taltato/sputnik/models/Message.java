package me.taltato.sputnik.models;

/**
 * One bubble of the ask-a-doctor chat: the intro, a question of the user, a doctor's answer (with
 * the doctor's name and avatar) or the closing text.
 */
public class Message {
    public enum Type {
        FIRST, QUESTION, ANSWER, LAST
    }

    private Type type;
    private String messageText;
    private String name;
    private String avatarUrl;

    /**
     * The type is fixed once built. Text, name and avatarUrl start null; name and avatarUrl matter
     * only for ANSWER bubbles.
     */
    public Message(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
