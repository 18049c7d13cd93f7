// Client side of AttributeExtension: copies the attributes from the shared state onto the
// element of the extended component (its input element when the component has one).
window.org_cyberix_wifi_customer_samples_AttributeExtension = function () {
    var connector = this;
    this.onStateChange = function () {
        var element = connector.getElement(connector.getParentId());
        if (!element) {
            return;
        }
        if (element.tagName !== "INPUT") {
            element = element.querySelector("input") || element;
        }
        var attributes = connector.getState().attributes;
        for (var name in attributes) {
            if (attributes.hasOwnProperty(name)) {
                element.setAttribute(name, attributes[name]);
            }
        }
    };
};
