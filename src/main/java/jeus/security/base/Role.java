package jeus.security.base;

import java.io.Serializable;
import java.security.Principal;

/**
 * A security role of a policy. Resource permissions are granted to roles, and roles to
 * principals; a role is itself a principal, so a subject may hold it.
 */
public interface Role extends Principal, Serializable {
}
