/*
 * Message class holding a list of items: the constructor starts it as an empty list, and the class
 * creates one shared default instance when it loads.
 */
package app.common;

import java.util.List;

public final class DelegateMessage extends GeneratedMessageBase implements
		MessageMarker {
	private DelegateMessage() {
		items = GeneratedMessageBase.emptyProtobufList();
	}

	private ItemList items;

	public static DelegateMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	static final DelegateMessage DEFAULT_INSTANCE;

	@Override
	protected final Object dynamicMethod(final int methodToInvoke,
			Object arg0, Object arg1) {
		// Picks its return value from methodToInvoke: 1 gives byte 1, 2 gives null, 3 gives
		// message info, 4 a new instance, 5 a builder, 6 the default instance, and any other value
		// gives null.
		switch (methodToInvoke - 1) {
		case 0:
			return (byte) 1;
		case 1:
			return null;
		case 2:
			Object[] objects = new Object[] { "",
					DelegateMessageInfo.class };
			return GeneratedMessageBase.newMessageInfo(
					DEFAULT_INSTANCE, "", objects);
		case 3:
			return new DelegateMessage();
		case 4:
			return new DelegateMessageBuilder(null);
		case 5:
			return DEFAULT_INSTANCE;
		}
		return null;
	}
	
	public final int getItemsCount() {
		return items.size();
	}

	
	public final List getItemsList() {
		// Returns the stored list object itself, not a copy.
		return items;
	}

	static {
		// Runs once when the class loads, so getDefaultInstance returns this object from then on.
		DelegateMessage defaultInstance = new DelegateMessage();

		DEFAULT_INSTANCE = defaultInstance;

		GeneratedMessageBase.registerDefaultInstance(
				DelegateMessage.class, defaultInstance);
	}
}
