package com.eltator.ui;

import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;

/**
 * A one-click-login listener that does nothing on any callback; the login dialog overrides only
 * the pre-fetch results it acts on.
 */
public class OneLoginListenerBase extends AbstractTwOneLoginListener {
}
