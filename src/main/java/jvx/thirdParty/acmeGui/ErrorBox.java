/*
 * Builds an OK dialog for errors by giving OkDialog the error icon and error background colour,
 * with a default title from PsConfig.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class ErrorBox extends OkDialog {

    public ErrorBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58095), message);
    }

    public ErrorBox(Frame parent, String title, String message) {
        super(parent, title, GuiUtils.errorIcon(parent), message);
        setBackground(GuiUtils.errorColor);
    }
}
