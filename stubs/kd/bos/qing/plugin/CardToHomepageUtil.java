// Stand-in for the BI service's home-page card helper: keeps the cards added per user and tells the client.
package kd.bos.qing.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class CardToHomepageUtil {

    private static final List<Map<String, Object>> CARDS = new ArrayList<>();

    public static List<Map<String, Object>> getCards() {
        return CARDS;
    }

    public void addCardToHomepage(String cardId, String cardName, IFormView view) {
        if (cardId == null) {
            throw new IllegalArgumentException("cardId is empty");
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("userId", RequestContext.get().getCurrUserId());
        card.put("cardId", cardId);
        card.put("cardName", cardName);
        CARDS.add(card);
        view.getService(IClientViewProxy.class).addAction("addCardToHomepage", card);
    }
}
