package jeus.security.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeus.security.resource.DefaultPasswordFactory;
import jeus.security.resource.Group;
import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.SecurityInstaller;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * A user of a security domain: the main principal, the other principals it holds (groups, roles),
 * the public and private credentials (a password, a certificate, a lock), the factories the
 * credentials are made from, and a description.
 * <p>
 * The main principal is also a member of {@link #getPrincipals()}. Subjects of the same name are
 * merged by the repositories with {@link #add(Subject)} and taken apart with
 * {@link #remove(Subject)}.
 * <p>
 * {@link #serialize()} writes a header byte before the body: 1 for a plain subject, 2 for a
 * {@link CodeSubject}; an {@link AnonymousSubject} is written as no bytes at all.
 * {@link #deserialize(byte[])} reads all three forms.
 */
public class Subject implements Serializable, Cloneable {

    /**
     * Fixed, so bytes written by serialize in one VM read back in another VM with the same class.
     */
    static final long serialVersionUID = -4213097458310471062L;

    /** Header byte of a serialized plain subject. */
    private static final int SERIALIZED_SUBJECT = 1;

    /** Header byte of a serialized code subject, as CodeSubject writes it. */
    private static final int SERIALIZED_CODE_SUBJECT = 2;

    private String domainName;

    private Principal principal;

    private String description;

    /** The password as the repository wrote it, algorithm prefix included. */
    private String originPassword;

    /**
     * Synchronized sets: iterate them while holding the set's lock, or iterate a copy made by
     * copy().
     */
    private Set<Principal> principals = Collections.synchronizedSet(new HashSet<Principal>());

    private Set<Object> publicCredentials = Collections.synchronizedSet(new HashSet<Object>());

    private Set<Object> privateCredentials = Collections.synchronizedSet(new HashSet<Object>());

    private Set<CredentialFactory> credentialFactories = Collections.synchronizedSet(new HashSet<CredentialFactory>());

    /**
     * @param domainName the security domain the subject belongs to
     * @param principal  the main principal; it is also added to the principal set
     */
    public Subject(String domainName, Principal principal) {
        this.domainName = domainName;
        this.principal = principal;
        // With a null principal the principal set starts empty.
        if (principal != null) {
            principals.add(principal);
        }
    }

    /**
     * A subject of the default domain.
     */
    public Subject(Principal principal) {
        // The default domain is resolved once, here; later installs do not change it.
        this(defaultDomainName(null), principal);
    }

    /*********************************************************************
     *                  Factory methods                                  *
     *********************************************************************/

    /**
     * A subject of the default domain with the given name and no credential.
     */
    public static Subject makeSubject(String username) {
        return new Subject(defaultDomainName(null), new PrincipalImpl(username));
    }

    public static Subject makeSubject(String username, String password) {
        return makeSubject(null, username, password);
    }

    public static Subject makeSubject(String username, String password, boolean forceIgnoreAlgorithm) {
        return makeSubject(null, username, password, null, forceIgnoreAlgorithm);
    }

    public static Subject makeSubject(String domainName, String username, String password) {
        return makeSubject(domainName, username, password, null, false);
    }

    /**
     * Makes a subject that carries a password.
     * <p>
     * With a seed the password is sent hashed: it is SHA-hashed together with the seed, and the
     * receiver checks the seed (see AuthenticationService.authenticateWithConnection) and compares
     * the hash. Without a seed the password is kept as given; a "{ALGO}" prefix names the
     * algorithm it is encrypted with unless forceIgnoreAlgorithm is set.
     *
     * @param domainName           domain of the subject, null for the default domain
     * @param username             name of the main principal
     * @param password             the password, null for none
     * @param seed                 seed of the password hash, null for none
     * @param forceIgnoreAlgorithm keep an "{ALGO}" prefix as part of the password
     */
    public static Subject makeSubject(String domainName, String username, String password, String seed,
                                      boolean forceIgnoreAlgorithm) {
        Subject subject = new Subject(defaultDomainName(domainName), new PrincipalImpl(username));
        if (password != null) {
            DefaultPasswordFactory factory;
            if (seed != null) {
                // With a seed, the credential is the SHA hash of password and seed rather than the
                // password itself.
                factory = new DefaultPasswordFactory(Password.SHA_ALGORITHM, password, seed);
            } else {
                factory = new DefaultPasswordFactory(password);
            }
            // The factory is kept beside its credential, so a repository can store the factory and
            // rebuild the credential.
            subject.credentialFactories.add(factory);
            try {
                subject.privateCredentials.add(factory.getCredential(forceIgnoreAlgorithm));
            } catch (CredentialFactoryException e) {
                // the factory holds a password, so it always makes its credential
                throw new IllegalStateException(e);
            }
        }
        return subject;
    }

    /**
     * A null or empty domain name stands for the default domain of the installed security
     * environment, or the default application domain when none is installed.
     */
    private static String defaultDomainName(String domainName) {
        // An empty name is treated like null.
        if (domainName != null && domainName.length() > 0) {
            return domainName;
        }
        // Read on every call, so a subject made before an environment is installed gets the
        // application default.
        Environment env = SecurityInstaller.getEnvironment();
        if (env != null && env.defaultDomainName != null) {
            return env.defaultDomainName;
        }
        return Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
    }

    /*********************************************************************
     *                  Accessors                                        *
     *********************************************************************/

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Principal getPrincipal() {
        return principal;
    }

    /**
     * The live set of principals, the main principal included.
     */
    public Set<Principal> getPrincipals() {
        // Changes to the returned set go straight into this subject.
        return principals;
    }

    public Set<Object> getPublicCredentials() {
        return publicCredentials;
    }

    public Set<Object> getPrivateCredentials() {
        return privateCredentials;
    }

    /**
     * The public credentials of the given class, in a new set.
     */
    public <T> Set<T> getPublicCredentials(Class<T> c) {
        return membersOf(c, publicCredentials);
    }

    /**
     * The private credentials of the given class, in a new set.
     */
    public <T> Set<T> getPrivateCredentials(Class<T> c) {
        return membersOf(c, privateCredentials);
    }

    private <T> Set<T> membersOf(Class<T> c, Set<Object> credentials) {
        Set<T> members = new HashSet<T>();
        // Works on a snapshot taken under the set's lock, so concurrent adds do not break the
        // iteration.
        for (Object credential : copy(credentials)) {
            if (c.isInstance(credential)) {
                members.add(c.cast(credential));
            }
        }
        return members;
    }

    public Set<CredentialFactory> getCredentialFactories() {
        return credentialFactories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps the password string as the repository holds it, so it is written back unchanged.
     */
    public void addPasswordInfo(String password) {
        this.originPassword = password;
    }

    public String getOriginPassword() {
        return originPassword;
    }

    /**
     * The first password among the private credentials, or null if the subject has none.
     */
    public Password getPasswordObject() {
        // A synchronized set must be locked while it is iterated.
        synchronized (privateCredentials) {
            // If there are several passwords, which one is returned depends on hash order.
            for (Object credential : privateCredentials) {
                if (credential instanceof Password) {
                    return (Password) credential;
                }
            }
        }
        return null;
    }

    /**
     * The stored (possibly encrypted or hashed) value of the password, or null.
     */
    public String getPassword() {
        Password password = getPasswordObject();
        return password == null ? null : password.getPassword();
    }

    /**
     * The password in plain text, or null if the subject has none or it is a one-way hash.
     */
    public String getPlainPassword() {
        Password password = getPasswordObject();
        return password == null ? null : password.getPlainPassword();
    }

    /**
     * The user this subject acts for. A plain subject is its own real subject; a code subject
     * answers the user subject it wraps.
     */
    public Subject getRealSubject() {
        return this;
    }

    /**
     * Removes the principal unless it is the main one.
     */
    public boolean removePrincipal(Principal p) {
        // The main principal stays in the set, and a null principal is refused.
        if (p == null || p.equals(principal)) {
            return false;
        }
        return principals.remove(p);
    }

    /*********************************************************************
     *                  Merging                                          *
     *********************************************************************/

    /**
     * Merges another subject of the same name into this one: its principals, credentials and
     * credential factories are added (with the credentials that newly added factories make), and
     * its description and password string replace these when set.
     */
    public void add(Subject another) {
        // Merging a subject into itself would change nothing.
        if (another == null || another == this) {
            return;
        }
        // Each source set is copied under its own lock before this subject's set is locked. The
        // two subjects' locks are therefore never held together, so subjects merging into each
        // other at once cannot deadlock.
        principals.addAll(another.copy(another.principals));
        publicCredentials.addAll(another.copy(another.publicCredentials));
        privateCredentials.addAll(another.copy(another.privateCredentials));
        for (CredentialFactory factory : another.copy(another.credentialFactories)) {
            // Worked out before the add; a factory that makes no credential is still merged.
            Object credential = credentialOf(factory);
            // Only a factory new to this subject brings its credential, since a factory already
            // held is assumed to have brought its credential when it came.
            if (credentialFactories.add(factory) && credential != null) {
                credentialSetOf(factory).add(credential);
            }
        }
        // A null description or password in the other subject keeps this one's.
        if (another.description != null) {
            description = another.description;
        }
        if (another.originPassword != null) {
            originPassword = another.originPassword;
        }
    }

    /**
     * Takes the principals (the main one aside), credentials and credential factories of another
     * subject out of this one, with the credentials the removed factories make.
     */
    public void remove(Subject another) {
        if (another == null) {
            return;
        }
        // Goes through removePrincipal, so the main principal survives even when both subjects
        // share it.
        for (Principal p : another.copy(another.principals)) {
            removePrincipal(p);
        }
        // Removes every equal credential, including ones this subject held before any merge.
        publicCredentials.removeAll(another.copy(another.publicCredentials));
        privateCredentials.removeAll(another.copy(another.privateCredentials));
        for (CredentialFactory factory : another.copy(another.credentialFactories)) {
            Object credential = credentialOf(factory);
            // Only a factory this subject held takes its credential away. Removing a subject whose
            // factory was never merged leaves a credential that came some other way.
            if (credentialFactories.remove(factory) && credential != null) {
                credentialSetOf(factory).remove(credential);
            }
        }
    }

    /**
     * The credential the factory makes, or null if its properties make none.
     */
    private static Object credentialOf(CredentialFactory factory) {
        // A factory that cannot make its credential counts as making none, so merging and removing
        // go on.
        try {
            return factory.getCredential();
        } catch (CredentialFactoryException e) {
            return null;
        }
    }

    private Set<Object> credentialSetOf(CredentialFactory factory) {
        return factory.isPublicCredential() ? publicCredentials : privateCredentials;
    }

    /**
     * True when nothing but the main principal is left.
     */
    public boolean isEmpty() {
        // True for a subject holding only its main principal, and for one with a null principal
        // and nothing else.
        return (principals.isEmpty() || (principals.size() == 1 && principals.contains(principal)))
                && publicCredentials.isEmpty() && privateCredentials.isEmpty() && credentialFactories.isEmpty();
    }

    private <T> List<T> copy(Set<T> set) {
        // Locked while copying, so the ArrayList constructor's iteration does not race with
        // changes.
        synchronized (set) {
            return new ArrayList<T>(set);
        }
    }

    /**
     * A copy with sets of its own; the elements are shared.
     */
    @Override
    public Subject clone() {
        try {
            // super.clone shares the four sets; they are replaced below so changes to the clone do
            // not reach the original.
            Subject s = (Subject) super.clone();
            s.principals = Collections.synchronizedSet(new HashSet<Principal>(copy(principals)));
            s.publicCredentials = Collections.synchronizedSet(new HashSet<Object>(copy(publicCredentials)));
            s.privateCredentials = Collections.synchronizedSet(new HashSet<Object>(copy(privateCredentials)));
            s.credentialFactories = Collections.synchronizedSet(new HashSet<CredentialFactory>(copy(credentialFactories)));
            return s;
        } catch (CloneNotSupportedException e) {
            // Not reached while this class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    /*********************************************************************
     *                  Serialization                                    *
     *********************************************************************/

    public byte[] serialize() throws SecurityException {
        try {
            ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream(1024);
            // The header byte goes before the object stream's own header; deserialize reads it
            // first to pick the form.
            bytesOutput.write(SERIALIZED_SUBJECT);
            ObjectOutputStream output = new ObjectOutputStream(bytesOutput);
            output.writeObject(this);
            // Closing flushes the object stream's buffer; without it toByteArray would miss the
            // tail.
            output.close();
            return bytesOutput.toByteArray();
        } catch (Throwable e) {
            throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._1), e);
        }
    }

    /**
     * Reads a subject that {@link #serialize()} or an override of it wrote. No bytes stand for
     * the anonymous subject of the default domain.
     */
    public static Subject deserialize(byte[] bytes) throws SecurityException {
        if (bytes == null || bytes.length == 0) {
            return Domain.getAnonymousSubject();
        }
        try {
            ByteArrayInputStream bytesInput = new ByteArrayInputStream(bytes);
            // The array is not empty here, so read gives a byte from 0 to 255, never -1.
            int header = bytesInput.read();
            if (header == SERIALIZED_SUBJECT) {
                ObjectInputStream input = new ObjectInputStream(bytesInput);
                try {
                    // The object read may be a subclass of Subject.
                    return (Subject) input.readObject();
                } finally {
                    input.close();
                }
            } else if (header == SERIALIZED_CODE_SUBJECT) {
                DataInputStream input = new DataInputStream(bytesInput);
                // The code subject form holds an int length and the domain name in ISO-8859-1,
                // then optionally an int length and a nested serialized subject. Domain "d" with
                // no nested subject is 6 bytes: 2, 0 0 0 1, then the byte of "d".
                byte[] domain = new byte[input.readInt()];
                input.readFully(domain);
                String domainName = new String(domain, "ISO-8859-1");
                // available is the exact count left in a byte array stream, so more bytes mean a
                // nested real subject follows.
                if (input.available() > 0) {
                    byte[] real = new byte[input.readInt()];
                    input.readFully(real);
                    // Recursive: a nested length of zero gives the anonymous subject.
                    return new CodeSubject(domainName, deserialize(real));
                }
                return Domain.getCodeSubject(domainName);
            }
            // An unknown header is turned into a SecurityException by the catch below.
            throw new IllegalArgumentException(String.valueOf(header));
        } catch (Throwable e) {
            // This also covers a ClassCastException when the object read is no Subject.
            throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._1), e);
        }
    }

    /*********************************************************************
     *                  JAAS                                             *
     *********************************************************************/

    /**
     * A JAAS subject with the same principals and credentials. This subject itself is kept among
     * the public credentials, so {@link #fromJAASSubject} gives it back inside this VM.
     */
    public javax.security.auth.Subject toJAASSubject() throws SecurityException {
        // New sets, so the JAAS subject does not share this subject's sets; false leaves it
        // writable.
        Set<Object> pubCreds = new HashSet<Object>(copy(publicCredentials));
        // Lets fromJAASSubject give back this very object instead of rebuilding it.
        pubCreds.add(this);
        return new javax.security.auth.Subject(false, new HashSet<Principal>(copy(principals)), pubCreds,
                new HashSet<Object>(copy(privateCredentials)));
    }

    /**
     * The subject a JAAS subject stands for: the one {@link #toJAASSubject()} put into it, or else
     * one made of its principals (the first principal that is no group is the main one) and
     * credentials.
     *
     * @throws ServiceException if the JAAS subject is null or has no principal to use
     */
    public static Subject fromJAASSubject(javax.security.auth.Subject jaasSubject) throws ServiceException {
        if (jaasSubject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._6));
        }
        // A new set; if it holds several subjects, any one of them may be returned.
        Set<Subject> own = jaasSubject.getPublicCredentials(Subject.class);
        if (!own.isEmpty()) {
            return own.iterator().next();
        }

        Principal main = null;
        // Stops at the first principal that is no group, taken in the JAAS set's iteration order.
        for (Iterator<Principal> it = jaasSubject.getPrincipals().iterator(); it.hasNext() && main == null; ) {
            Principal p = it.next();
            if (!(p instanceof Group)) {
                main = p;
            }
        }
        if (main == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._6));
        }
        // A JAAS subject carries no domain, so the default domain is used.
        Subject subject = new Subject(defaultDomainName(null), main);
        // Adds the groups too; the main principal is already in the set and is not added twice.
        subject.principals.addAll(jaasSubject.getPrincipals());
        subject.publicCredentials.addAll(jaasSubject.getPublicCredentials());
        subject.privateCredentials.addAll(jaasSubject.getPrivateCredentials());
        return subject;
    }

    /*********************************************************************
     *                  Object                                           *
     *********************************************************************/

    /**
     * Subjects are equal when they are of the same class, in the same domain and have the same
     * main principal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a Subject never equals a CodeSubject with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        Subject that = (Subject) o;
        if (domainName != null ? !domainName.equals(that.domainName) : that.domainName != null) return false;
        return principal != null ? principal.equals(that.principal) : that.principal == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so credentials and other principals never change the
        // hash.
        int result = domainName != null ? domainName.hashCode() : 0;
        result = 31 * result + (principal != null ? principal.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null principal prints as "null".
        return "Subject[" + domainName + ":" + (principal == null ? null : principal.getName()) + "]";
    }
}
