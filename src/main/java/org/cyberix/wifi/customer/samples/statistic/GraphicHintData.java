package org.cyberix.wifi.customer.samples.statistic;

/**
 * Hint data for graphic panels.
 *
 */
public class GraphicHintData {
    
    /**
     * All three texts can be replaced later through setters.
     */
    private String topHeaderCaption;
    private String topMainText;

    private String mainText;    

    /**
     * @param topHeaderCaption main header text caption
     * @param topMainText main panel area text caption
     * @param bottomMainText main text
     */
    public GraphicHintData(String topHeaderCaption, String topMainText, String bottomMainText) {
        this.topHeaderCaption = topHeaderCaption;
        this.topMainText = topMainText;
        // bottomMainText is stored as mainText and returned by getMainText.
        this.mainText = bottomMainText;        
    }

    /**
     * Short constructor.
     * @param topHeaderCaption main header text caption
     * @param topMainText main panel area text caption
     */
    public GraphicHintData(String topHeaderCaption, String topMainText) {
        // mainText stays null until setMainText is called.
        this.topHeaderCaption = topHeaderCaption;
        this.topMainText = topMainText;
    }

    public String getTopMainText() {
        return topMainText;
    }

    public void setTopMainText(String topMainText) {
        this.topMainText = topMainText;
    }

    public String getMainText() {
        return mainText;
    }

    public String getTopHeaderCaption() {
        return topHeaderCaption;
    }

    public void setTopHeaderCaption(String topHeaderCaption) {
        this.topHeaderCaption = topHeaderCaption;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }    
}
