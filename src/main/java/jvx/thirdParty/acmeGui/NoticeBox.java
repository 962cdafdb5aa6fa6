/*
 * Builds an OK dialog for notices by giving OkDialog the notice icon and notice background colour,
 * with a default title from PsConfig.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class NoticeBox extends OkDialog {

    public NoticeBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58096), message);
    }

    public NoticeBox(Frame parent, String title, String message) {
        super(parent, title, GuiUtils.noticeIcon(parent), message);
        setBackground(GuiUtils.noticeColor);
    }
}
