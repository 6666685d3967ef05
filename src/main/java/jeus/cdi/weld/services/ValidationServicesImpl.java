package jeus.cdi.weld.services;

import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import org.jboss.weld.validation.spi.ValidationServices;

public class ValidationServicesImpl implements ValidationServices {

    private final ValidatorFactory validatorFactory;

    public ValidationServicesImpl() {
        // The factory is built once per instance, so every caller of getDefaultValidatorFactory
        // shares it.
        validatorFactory = Validation.buildDefaultValidatorFactory();
    }

    @Override
    public ValidatorFactory getDefaultValidatorFactory() {
        return validatorFactory;
    }

    @Override
    public void cleanup() {
    }
}
