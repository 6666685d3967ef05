/*
 * A ContainerException made either with no message name or with a message code and no parameters.
 */
package jeus.ejb.container;

public class ContainerUndeployedException extends ContainerException {
    public ContainerUndeployedException(){
        super(null);
    }

    public ContainerUndeployedException(int messageCode){
        super(messageCode, new String[]{});
    }

}
