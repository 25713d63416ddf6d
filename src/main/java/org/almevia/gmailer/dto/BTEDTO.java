/*
 * Top-level settings container. It holds a map of account settings keyed by String, a list of
 * scheduled items, a subject prefix, activation email and key, and a start-at-startup flag. The
 * getters hand out the live map and list rather than copies. A caller that adds to or removes from
 * them therefore changes this object directly, and the setters swap in whole new collections by
 * reference.
 */
package org.almevia.gmailer.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BTEDTO implements IBTEDTO {
    /**
     * Starts as an empty string, so getSubjectPrefix is non-null until setSubjectPrefix receives
     * null.
     */
    private String _subjectPrefix = "";

    private String _activationEmail;

    private String _activationKey;

    /**
     * Defaults to true, unlike the boolean flags in AccountDTO, which start false.
     */
    private boolean _startup = true;

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#getAccountDTOList()
     */
    @Override
    public LinkedHashMap<String, IAccountDTO> getAccountDTOList() {
        // Returns the LinkedHashMap type even though IBTEDTO declares Map, which Java allows as a
        // covariant return. Callers going through the interface only see Map.
        return _accountDTOList;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setAccountDTOList(java.util.LinkedHashMap)
     */
    @Override
    public void setAccountDTOList(LinkedHashMap<String, IAccountDTO> accountDTOList) {
        // Replaces the whole map reference; passing null makes getAccountDTOList return null
        // afterwards.
        _accountDTOList = accountDTOList;
    }

    /**
     * A LinkedHashMap iterates accounts in the order their keys were first put. Putting an
     * existing key again replaces its value but keeps its original position.
     */
    private LinkedHashMap<String, IAccountDTO> _accountDTOList = new LinkedHashMap<String, IAccountDTO>();

    /**
     * An ArrayList keeps items in insertion order and accepts duplicates and nulls.
     */
    private List<ScheduledItemDTO> _scheduledItems = new ArrayList<ScheduledItemDTO>();


    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#getSubjectPrefix()
     */
    @Override
    public String getSubjectPrefix() {
        return _subjectPrefix;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setSubjectPrefix(java.lang.String)
     */
    @Override
    public void setSubjectPrefix(String prefix) {
        _subjectPrefix = prefix;
    }

    public static void main(String[] args) throws Exception {
        new BTEDTO();
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#getScheduledItems()
     */
    @Override
    public List<ScheduledItemDTO> getScheduledItems() {
        return _scheduledItems;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setScheduledItems(java.util.List)
     */
    @Override
    public void setScheduledItems(List<ScheduledItemDTO> scheduledItems) {
        // Stores the given list itself, so later edits the caller makes to that list show up here.
        _scheduledItems = scheduledItems;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#getActivationEmail()
     */
    @Override
    public String getActivationEmail() {
        return _activationEmail;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setActivationEmail(java.lang.String)
     */
    @Override
    public void setActivationEmail(String activationEmail) {
        _activationEmail = activationEmail;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#getActivationKey()
     */
    @Override
    public String getActivationKey() {
        return _activationKey;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setActivationKey(java.lang.String)
     */
    @Override
    public void setActivationKey(String activationKey) {
        _activationKey = activationKey;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#isStartAtStartup()
     */
    @Override
    public boolean isStartAtStartup() {
        return _startup;
    }

    /* (non-Javadoc)
     * @see org.almevia.gmailer.dto.IBTEDTO#setIsStartAtStartup(boolean)
     */
    @Override
    public void setIsStartAtStartup(boolean fStartup) {
        _startup = fStartup;
    }
}
