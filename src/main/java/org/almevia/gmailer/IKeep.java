package org.almevia.gmailer;

/**
 * Marker interface.
 */
public interface IKeep {
}
