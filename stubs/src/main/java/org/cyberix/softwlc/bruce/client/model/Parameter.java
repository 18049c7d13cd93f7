// Stand-in for the report scheduler client model: a named task parameter with its values.
package org.cyberix.softwlc.bruce.client.model;

import java.util.ArrayList;
import java.util.List;

public class Parameter {
    private String name;
    private List<Value> values = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    public Parameter addValuesItem(Value value) {
        values.add(value);
        return this;
    }

    @Override
    public String toString() {
        return name + "=" + values;
    }
}
