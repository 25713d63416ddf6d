/*
 * Contract for the top-level settings: the account map, the scheduled items, the subject prefix,
 * the activation data and the startup flag.
 */
package org.almevia.gmailer.dto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IBTEDTO {

    public abstract boolean isStartAtStartup();

    public abstract void setIsStartAtStartup(boolean fStartup);

    /**
     * Returns Map, while the setter requires a LinkedHashMap; BTEDTO returns its LinkedHashMap
     * here.
     */
    public abstract Map<String, IAccountDTO> getAccountDTOList();

    public abstract void setAccountDTOList(LinkedHashMap<String, IAccountDTO> accountDTOList);

    public abstract String getSubjectPrefix();

    public abstract String getActivationEmail();

    public abstract void setActivationEmail(String activationEmail);

    public abstract String getActivationKey();

    public abstract void setActivationKey(String activationKey);

    public abstract void setSubjectPrefix(String prefix);

    public abstract void setScheduledItems(List<ScheduledItemDTO> scheduledItems);

    public abstract List<ScheduledItemDTO> getScheduledItems();

}
