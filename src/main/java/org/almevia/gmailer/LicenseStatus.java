/*
 * License check result; isLicenseValid replaces the default daysLeft on every path.
 */
package org.almevia.gmailer;

public class LicenseStatus 
{
    public boolean isValid = false;
    public long daysLeft = 10;
}
