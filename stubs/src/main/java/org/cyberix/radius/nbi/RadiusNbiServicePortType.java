package org.cyberix.radius.nbi;

public interface RadiusNbiServicePortType {
}
