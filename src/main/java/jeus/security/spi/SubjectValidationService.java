/*
 * Runs each SubjectValidationService found in the current domain against a Subject, but only once
 * Security is installed. Validators are called in turn through doCheckValidity; the first
 * SecurityException is logged, sent as a failed-validation event carrying the subject, and
 * rethrown. If every validator passes, a success event with the subject is raised instead.
 * Subclasses supply doCheckValidity, and getType always reports this class.
 */
package jeus.security.spi;

import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

/**
 * This <code>Service</code> is used to check the validity of a <code>Subject</code>.
 */
public abstract class SubjectValidationService extends Service {

  /**
   * Event type raised when a <code>Subject</code> fails validation.
   */
  public static final String SUBJECT_VALIDATION_FAILED_EVENT_TYPE = "subject.validation.failed";

  public static final String SUBJECT_VALIDATION_SUCCESSED_EVENT_TYPE = "subject.validation.successed";

  public static void checkValidity(Subject subject) throws SecurityException, ServiceException {
    // Before installation every subject passes, with no validators run and no events raised.
    if (!SecurityInstaller.isSecurityInstalled()){
      return;
    }
    // With zero validators the loop is skipped and the success event still fires.
    Iterator validators = Domain.getCurrentDomain().getZeroOrMoreServices(SubjectValidationService.class).iterator();
    SubjectValidationService svs;
    while(validators.hasNext()){
      svs = (SubjectValidationService) validators.next();
      try{
        svs.doCheckValidity(subject);
      }catch(SecurityException se){
        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._313_LEVEL)) {
          LoggerUtil.logger.log(JeusMessage_Security._313_LEVEL, JeusMessage_Security._313, subject.getPrincipal().getName(), se);
        }

        Event ev = new Event(se.getMessage(),SUBJECT_VALIDATION_FAILED_EVENT_TYPE, Event.WARNING, se, SubjectValidationService.class.getName());
        ev.put("subject",subject);
        EventHandlingService.handleEvent(ev);
        // Rethrowing ends the loop, so later validators never run.
        throw se;
      }
    }

    Event ev = new Event(null, SUBJECT_VALIDATION_SUCCESSED_EVENT_TYPE, Event.WARNING, null, SubjectValidationService.class.getName());
    ev.put("subject",subject);
    EventHandlingService.handleEvent(ev);
  }

  protected abstract void doCheckValidity(Subject subject) throws SecurityException, ServiceException;

  public final Class getType() {
    return SubjectValidationService.class;
  }
}
