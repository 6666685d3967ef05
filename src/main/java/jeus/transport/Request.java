package jeus.transport;

public class Request {
}
