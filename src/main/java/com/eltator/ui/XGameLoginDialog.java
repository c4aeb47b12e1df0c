package com.eltator.ui;

/**
 * The login dialog of the XGame SDK build (LoginController opens it when
 * TwConnectSDK.isUseXGameSDK()). It shows the same pages as LoginDialog; its own pages belong to
 * the XGame login (issue 4).
 */
public class XGameLoginDialog extends LoginDialog {
}
