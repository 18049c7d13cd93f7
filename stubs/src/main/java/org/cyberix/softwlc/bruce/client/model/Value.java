// Stand-in for the report scheduler client model: one typed value of a task parameter.
package org.cyberix.softwlc.bruce.client.model;

public class Value {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "class Value {\n    type: " + type + "\n    value: " + value + "\n}";
    }
}
