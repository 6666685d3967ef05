package jeus.persistence.container;

import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;

/**
 * The entity manager factory that components get for a persistence unit reference. The container
 * owns the factory of the unit, so the application may use it but not close it.
 */
public class ManagedEntityManagerFactory implements EntityManagerFactory {

	private final PersistenceUnit pu;

	ManagedEntityManagerFactory(PersistenceUnit pu) {
		this.pu = pu;
	}

	private EntityManagerFactory emf() {
		return pu.getEntityManagerFactory();
	}

	public EntityManager createEntityManager() {
		return pu.createEntityManager(null);
	}

	public EntityManager createEntityManager(Map map) {
		return pu.createEntityManager(map);
	}

	public EntityManager createEntityManager(SynchronizationType synchronizationType) {
		return pu.createEntityManager(synchronizationType, null);
	}

	public EntityManager createEntityManager(SynchronizationType synchronizationType, Map map) {
		return pu.createEntityManager(synchronizationType, map);
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return emf().getCriteriaBuilder();
	}

	public Metamodel getMetamodel() {
		return emf().getMetamodel();
	}

	public boolean isOpen() {
		return emf().isOpen();
	}

	/**
	 * The container closes the factory when the application ends.
	 */
	public void close() {
		throw new IllegalStateException("The entity manager factory of the persistence unit " + pu.getUnitName()
				+ " is managed by the container and cannot be closed by the application.");
	}

	public Map<String, Object> getProperties() {
		return emf().getProperties();
	}

	public Cache getCache() {
		return emf().getCache();
	}

	public PersistenceUnitUtil getPersistenceUnitUtil() {
		return emf().getPersistenceUnitUtil();
	}

	public void addNamedQuery(String name, Query query) {
		emf().addNamedQuery(name, query);
	}

	public <T> T unwrap(Class<T> cls) {
		if (cls.isInstance(this))
			return cls.cast(this);
		return emf().unwrap(cls);
	}

	public <T> void addNamedEntityGraph(String graphName, EntityGraph<T> entityGraph) {
		emf().addNamedEntityGraph(graphName, entityGraph);
	}
}
