package org.cyberix.wifi.customer.samples.sessions;

import java.util.List;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.eventbus.events.SessionCloseEvent;
import org.cyberix.wifi.customer.eventbus.events.SessionOpenEvent;
import org.cyberix.wifi.customer.samples.debugpanel.DebugPanel;

/**
 * Класс управления временной мини панелью для отладки с отображением числа открытыx сессий
 */
@Listener
@Deprecated
public class SessionsMiniPanelManager extends DebugPanel {          

    public SessionsMiniPanelManager(String caption) {
        super(caption);
    }

    /**
     * Обработчик открытия новой сессии. Вызывается автоматически при каждом открытии сессии.
     * @param sessionOpenEvent 
     */
    @Handler
    public void openSessionHandler(SessionOpenEvent sessionOpenEvent) {                
        // Recounts from the full session list instead of adjusting a counter, so the number is
        // right whatever the event holds.
        updateSize();        
    }
    
    /**
     * Обработчик закрытия сессии. Вызывается автоматически при каждом закрытии сессии.
     * @param sessionCloseEvent 
     */
    @Handler
    public void closeSessionHandler(SessionCloseEvent sessionCloseEvent) {                
        updateSize();        
    }
    
    /// Устанавливает logins из сессий и обновляет caption
    private void updateSize() {                        
        // One login per Vaadin session: a user with two sessions appears twice, and guests appear
        // under the guest name.
        List<String> logins = SessionManager.getSessions()
                .stream()
                .map(s -> s.getUsername())
                .collect(Collectors.toList());  
        
        this.setItems(logins);
        // The count comes from getSize after setItems, so it reflects the list just set.
        setCaption(Msg.getMessage("SessionsDebugPanel.miniPanel.caption", this.getSize()));
    }
}
