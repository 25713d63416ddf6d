/*
 * Declares the public class TDWebBrowser, which has no fields or methods.
 */
package org.almevia.gmailer.gui;

public class TDWebBrowser
{
}
