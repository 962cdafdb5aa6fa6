/*
 * Configures ButtonDialog with two button labels from PsConfig messages, paired with the codes 3
 * and 4; the shorter constructor supplies a default title.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class OkCancelBox extends ButtonDialog {

    public OkCancelBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58097), message);
    }

    public OkCancelBox(Frame parent, String title, String message) {
        super(parent, title, message, PsConfig.getMessage(58098),
                3, PsConfig.getMessage(58099), 4);
    }
}
