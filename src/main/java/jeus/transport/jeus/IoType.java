package jeus.transport.jeus;

public enum IoType {
}
