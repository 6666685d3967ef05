package jeus.ejb.metadata.descriptor;

import javax.xml.bind.JAXBException;

import jeus.deploy.InvalidDescriptorException;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.ModulePairAdaptor;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.ejbHelper.ModulePair;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * Processor class to process a descriptor of an entity bean.
 * <p>
 * <code>process()</code> extracts useful information from the descriptor and saves to the given entity bean metadata
 * instance.
 *
 * @see jeus.ejb.metadata.EntityBeanInfo
 *
 */
public class EntityDescProcessor extends EJBDescProcessor
{

	/**
	 * Creates an entity descriptor processor.
	 *
	 * @param moduleInfo
	 *            metadata of the module that the target bean belongs to
	 */
	public EntityDescProcessor(ModuleInfo moduleInfo)
	{
		super(moduleInfo);
	}

	/**
	 * Processes a descriptor of an entity bean and saves useful information to the given entity bean metadata instance.
	 *
	 * @param bean
	 *            JAXB object of an entity bean in EJB(standard) descriptor
	 * @param beanInfo
	 *            entity bean metadata instance
	 * @param jeusBean
	 *            JAXB object of an entity bean in JEUS proprietary descriptor
	 * @throws InvalidDescriptorException
	 *             if the bean pair cannot be created from the descriptors
	 */
	public void process(EntityBeanType bean, EntityBeanInfo beanInfo, JeusBeanType jeusBean) throws InvalidDescriptorException
	{
		assert beanInfo != null;
		String ejbName = bean.getEjbName().getValue();
		EntityBeanPair beanPair;
		try {
			// The cast assumes createBeanPair returns an EntityBeanPair for an entity bean type;
			// any other result fails here as a ClassCastException, which is also wrapped.
			beanPair = (EntityBeanPair) BeanPair.createBeanPair(ejbName, bean, jeusBean, getModulePairAdaptor(moduleInfo));
		} catch (Exception e) {
			// Any failure while building the pair, checked or unchecked, is rethrown as
			// InvalidDescriptorException with the original as cause, so callers see one descriptor
			// error type.
			throw new InvalidDescriptorException(e);
		}
		// The application name is set only after the pair exists, so a failed creation leaves
		// beanInfo untouched.
		beanPair.setAppName(moduleInfo.getAppName());

		beanInfo.setBeanPair(beanPair);
		beanInfo.setJeusBean(jeusBean);

		if (bean.isSetMappedName()) {
			// Surrounding whitespace in mapped-name is dropped; when the element is absent the
			// mapped JNDI name is left as it was.
			beanInfo.setMappedJndiName(bean.getMappedName().getValue().trim());
		}
	}

	private static ModulePair getModulePairAdaptor(ModuleInfo moduleInfo) throws JAXBException,
			EJBDescriptorValidationException
	{
		return new ModulePairAdaptor(moduleInfo);
	}
}
