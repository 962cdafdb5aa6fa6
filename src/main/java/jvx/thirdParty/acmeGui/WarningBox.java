/*
 * Builds an OK dialog for warnings by giving OkDialog the warning icon and warning background
 * colour, with a default title from PsConfig.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class WarningBox extends OkDialog {

    public WarningBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58100), message);
    }

    public WarningBox(Frame parent, String title, String message) {
        super(parent, title, GuiUtils.warningIcon(parent), message);
        setBackground(GuiUtils.warningColor);
    }
}
