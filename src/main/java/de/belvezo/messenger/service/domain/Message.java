/*
 * Serializable value object for one chat message: sender and recipient, text, timestamp, media
 * links, delivery state and receipt data. Identity is the database id alone, so equals and
 * hashCode ignore every other field. The media predicates combine the mime type, thumb and uri
 * through UriUtil to tell whether a message still points at remote links or at local content. The
 * nested State enum gives each delivery state a fixed integer, and findByValue maps that integer
 * back to the constant.
 */
package de.belvezo.messenger.service.domain;

import de.belvezo.messenger.util.UriUtil;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

public class Message implements Serializable
{

	private static final long serialVersionUID = -8439600674091358267L;

    /**
     * -1 marks a message with no assigned id yet; because equals compares only id, any two such
     * messages are equal to each other.
     */
    private long id = -1;
    private boolean fromMe;
	private String fromName;
    private String fromProfileName;
	private String from;
	private String to;
	private String text;
	private Date timestamp;
	private URI thumb;
	private URI uri;
    private Long mediaId;
	private String mimeType;
	private State state;
	private Type type;
	/**
	 * Stays -1 until setProgress is called; nothing in this class checks its range.
	 */
	private int progress = -1;
    private String receiptId;
    private int receiptCount;
    private boolean uncompressed;
	private boolean expanded = false;

    public Message()
	{

	}

	/**
	 * Leaves id at -1, progress at -1, fromMe and expanded false, and fromName and fromProfileName
	 * null; callers set those through setters.
	 */
	public Message(String from, String to, String text, Date timestamp, URI thumb, URI uri, Long mediaId, String mimeType, State state, Type type, String receiptId, int receiptCount, boolean uncompressed)
	{
		this.from = from;
		this.to = to;
		this.text = text;
		this.timestamp = timestamp;
		this.thumb = thumb;
		this.uri = uri;
		this.mediaId = mediaId;
		this.mimeType = mimeType;
		this.state = state;
		this.type = type;
		this.receiptId = receiptId;
        this.receiptCount = receiptCount;
        this.uncompressed = uncompressed;
	}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromProfileName()
	{
		return fromProfileName;
	}

    public void setFromProfileName(String fromProfileName)
	{
		this.fromProfileName = fromProfileName;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Message.State getState()
	{
		return state;
	}

	public void setState(Message.State state)
	{
		this.state = state;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	/**
	 * Group status comes from the type alone; a null type yields false.
	 */
	public boolean isGroupMessage()
	{
		return this.type == Type.GROUP;
	}

	public URI getThumb()
	{
		return thumb;
	}

	public void setThumb(URI thumb)
	{
		this.thumb = thumb;
	}

	public boolean hasThumb()
	{
		return thumb != null;
	}

	public URI getUri()
	{
		return uri;
	}

	public void setUri(URI uri)
	{
		this.uri = uri;
	}

	public Long getMediaId() {
		return mediaId;
	}

	public void setMediaId(Long mediaId) {
		this.mediaId = mediaId;
	}

	public String getReceiptId() {
        return receiptId;
    }

    public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void setReceiptId(String receiptId)
	{
		this.receiptId = receiptId;
	}

    public int getReceiptCount()
    {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount)
    {
        this.receiptCount = receiptCount;
    }

    /**
     * Media presence depends on the mime type, not the uri, so a message with a uri but a null
     * mime type counts as having no media.
     */
    public boolean hasMedia()
	{
		return this.mimeType != null;
	}

	public boolean hasText()
	{
		return this.text != null;
	}

	public boolean isThumbDownloadLink()
	{
		return UriUtil.isHttpOrHttps(thumb);
	}

	public boolean isMediaDownloadLink()
	{
		return UriUtil.isHttpOrHttps(uri);
	}

	public boolean isCompleteDownloaded()
	{
		// A message without media always counts as complete. Otherwise the media must be a file
		// URI or carry a mediaId, and a thumb, if present, must be a file. Example: mime type set,
		// http uri, mediaId null gives false; the same message with mediaId 5 and no thumb gives
		// true.
		return !hasMedia() || ((UriUtil.isFile(uri) || mediaId != null) && (!hasThumb() || UriUtil.isFile(thumb)));
	}

    public boolean isUncompressed() {
        return uncompressed;
    }

    public void setUncompressed(boolean uncompressed) {
        this.uncompressed = uncompressed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing getClass rather than using instanceof keeps a subclass instance from ever
		// equalling a plain Message.
		if ((o == null) || (this.getClass() != o.getClass()))
		{
			return false;
		}

		Message message = (Message) o;

		// Only the id is compared, so two copies of the same row with different text or state are
		// equal; hashCode uses the same id to stay consistent.
		return this.id == message.id;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(this.id);
	}

	@Override
	public String toString()
	{
		return "Message{" +
				"id=" + id +
                ", fromMe=" + fromMe +
                ", from='" + from + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromProfileName='" + fromProfileName + '\'' +
                ", to='" + to + '\'' +
				", text='" + text + '\'' +
				", timestamp=" + timestamp +
				", uri=" + uri +
				", thumb=" + thumb +
				", mimeType='" + mimeType + '\'' +
				", state=" + state +
				", type=" + type +
				", progress=" + progress +
				", receiptId='" + receiptId + '\'' +
                ", receiptCount=" + receiptCount +
                ", uncompressed=" + uncompressed +
                '}';
	}

	public enum State
	{
        /**
         * The integers are the stored form of each state; a new constant also needs its own case
         * in findByValue, which does not read these fields.
         */
        DELIVERED(0),	    // Represents for one tick in chat
        ERROR(1),		    // Message was status false
        PROGRESS(2),	    // Was made something with the message
        DELETE(3),		    // Message was deleted
        RECEIPTED(4),	    // Represents for two ticks in chat
        UNREAD(5),		    // Message was received
        READ(6),			// Message was read, represents for two green ticks in chat
		@Deprecated(since = "4.5.0") REJECTED(7),		// @deprecated Message was rejected/Deleted from sending
		SEND(8),			// Message was sent

		;

        private final Integer value;

        State(int value)
		{
            this.value = value;
        }

        public int getValue()
		{
            return this.value;
        }

        /**
         * Reverses getValue by an explicit switch; any value outside 0 to 8, for example 9 or -1,
         * throws IllegalArgumentException.
         */
        public static State findByValue(int value)
		{
            switch(value)
            {
                case 0: return DELIVERED;
                case 1: return ERROR;
                case 2: return PROGRESS;
                case 3: return DELETE;
                case 4: return RECEIPTED;
                case 5: return UNREAD;
                case 6: return READ;
                case 7: return REJECTED;
                case 8: return SEND;
                default: throw new IllegalArgumentException(String.format("State with value \"%d\" not exist.", value));
            }
        }

        /**
         * Calls equals on the argument, so a null state throws NullPointerException; isProgress
         * behaves the same way.
         */
        public static boolean isError(State state) {
            return state.equals(State.ERROR);
        }

        public static boolean isProgress(State state) {
            return state.equals(State.PROGRESS);
        }

        /**
         * Checks if the passed state value is contained in the given array.
         * @param value The value to search for
         * @param others Array of states to search
         * @return Returns <b>true</b> if the value is one of the others.
         */
        public static boolean contains(State value, State ... others) {
            // Uses identity comparison, so a null value matches a null entry, and an empty array
            // returns false.
            for (State other : others) {
                if (value == other)
                    return true;
            }
            return false;
        }
	}

}
