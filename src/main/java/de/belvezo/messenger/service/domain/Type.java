package de.belvezo.messenger.service.domain;

/**
 * The kind of a chat and of its messages. The value is stored in the type column of the chat and
 * message tables.
 */
public enum Type
{
	CHAT(0),
	GROUP(1),
	BOT(2),

	;

	private final int value;

	Type(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * Unknown values throw IllegalArgumentException, as Message.State.findByValue does.
	 */
	public static Type findByValue(int value)
	{
		for (Type type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException(String.format("Type with value \"%d\" not exist.", value));
	}
}
