/*
 * Checked exception that carries a chat Component to show the user; its message is the component's
 * getString text, so logs show matching wording.
 */
package com.selbetra.ftbqfix.repair;

import net.minecraft.network.chat.Component;

public final class UserFacingException extends Exception {
	private final Component component;

	public UserFacingException(Component component) {
		super(component.getString());
		this.component = component;
	}

	public UserFacingException(Component component, Throwable cause) {
		super(component.getString(), cause);
		this.component = component;
	}

	public Component component() {
		return component;
	}
}
