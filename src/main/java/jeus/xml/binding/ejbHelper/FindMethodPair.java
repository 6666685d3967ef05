/*
 * Matches each query method in the standard EJB descriptor with the runtime descriptor's
 * find-method entry of the same signature, giving one FindMethodPair per distinct signature.
 * createFindMethodPairList first indexes the standard queries by signature. It then walks the
 * runtime entries, pairing and removing each match, and finally wraps every standard query still
 * unmatched with a freshly created runtime entry. Each pair keeps the method name and parameter
 * types split from the signature. It also keeps an include-updates flag that falls back to the
 * bean's persistence-optimize default, and SQL text where the runtime entry wins over the standard
 * EJB QL.
 */
package jeus.xml.binding.ejbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;

import jeus.ejb.util.MethodConvertor;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.QueryMethodType;
import jeus.xml.binding.j2ee.QueryType;
import jeus.xml.binding.jeusDD.FindMethodType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.MethodParamType;

public class FindMethodPair {

	private String methodSignature;
	/**
	 * May be null when only the runtime descriptor describes the method; getSql then has no EJB QL
	 * to fall back on.
	 */
	private QueryType queryType;
	/**
	 * Never null after construction, because the constructor substitutes a new entry when given
	 * none.
	 */
	private FindMethodType findMethodType;

	private String methodName;
	private ArrayList paramList;
	
	public FindMethodPair(String methodSignature, QueryType queryType,FindMethodType findMethodType,boolean defaultIncludeUpdate) {
		this.methodSignature = methodSignature;
		// The signature (MethodConvertor's "name(type,type)") is split: the first token is the
		// method name and the rest are parameter types, so a signature must hold at least one
		// token or nextToken throws.
		StringTokenizer tokenizer = new StringTokenizer(methodSignature, " (),"); 

		// Example: "findByName(java.lang.String)" yields the method name "findByName" and one
		// parameter "java.lang.String", while "findAll()" yields an empty parameter list.
		methodName = tokenizer.nextToken();

		paramList = new ArrayList();
		while(tokenizer.hasMoreTokens()) {
			paramList.add(tokenizer.nextToken());
		}

		this.queryType = queryType;

		// A missing runtime entry, or one whose include-updates attribute was not set, takes the
		// bean-wide default, so isIncludeUpdates has a value to read.
		if(findMethodType == null) {
			findMethodType = ObjectFactoryHelper.getJeusDDObjectFactory().createFindMethodType();
			findMethodType.setIncludeUpdates(defaultIncludeUpdate);
		} else if(!findMethodType.isSetIncludeUpdates()) {
			findMethodType.setIncludeUpdates(defaultIncludeUpdate);
		}

		this.findMethodType = findMethodType;
	}
	
	public static ArrayList createFindMethodPairList(EntityBeanType entityBean,JeusBeanType jeusBean) throws EJBDescriptorValidationException,JAXBException {
		HashMap methodMap = new HashMap();
		java.util.List queryList = entityBean.getQuery();
		getEJBQueryMethods(queryList,methodMap);
		
		HashSet removedMethodSignature = new HashSet();
		ArrayList findMethodPairList = new ArrayList();
		boolean defaultIncludeUpdate = jeusBean.getPersistenceOptimize().getIncludeUpdate();

		java.util.List jeusQueryList = jeusBean.getSchemaInfo().getJeusQuery();
		// Runtime entries come first in the result, in descriptor order; any standard query still
		// left in methodMap afterwards has no runtime entry.
		addFindMethodInfo(jeusQueryList,removedMethodSignature,methodMap,findMethodPairList,defaultIncludeUpdate);
		
		// What addFindMethodInfo did not remove is appended in HashMap order rather than
		// descriptor order, with a null runtime entry so the constructor creates one using the
		// default. Example: standard queries findByName(String) and findAll(), with a runtime
		// entry only for findByName(String), give a findByName pair holding both sides, then a
		// findAll pair with the default include-updates flag.
		Iterator i = methodMap.keySet().iterator();		
		while(i.hasNext()) {
			String methodSignature = (String)i.next();
			QueryType queryType = (QueryType)methodMap.get(methodSignature);
			
			findMethodPairList.add(new FindMethodPair(methodSignature,queryType,null,defaultIncludeUpdate));
		}
		return findMethodPairList;
	}
	
	private static void getEJBQueryMethods(java.util.List queryList,HashMap methodMap) {

		for(int i = 0;i < queryList.size();i++) {

			QueryType queryType = (QueryType)queryList.get(i);
			QueryMethodType queryMethodType = queryType.getQueryMethod();
			String methodName = queryMethodType.getMethodName().getValue();
			MethodParamsType paramType = queryMethodType.getMethodParams();
			java.util.List paramList = paramType.getMethodParam();
			ArrayList stringParamList = new ArrayList();
			
			for(int j = 0;j < paramList.size();j++) {
				JavaTypeType javaTypeType = (JavaTypeType)paramList.get(j);
				stringParamList.add(javaTypeType.getValue());
			}

			String methodSignature = MethodConvertor.getMethodParamToken(methodName,stringParamList);
			// Two standard queries with the same signature collapse to one key, and the later one
			// in the list replaces the earlier.
			methodMap.put(methodSignature,queryType);
		}
	}

	private static void addFindMethodInfo(java.util.List findMethodList,HashSet removedMethodSignature,
		HashMap methodMap,ArrayList findMethodPairList, boolean defaultIncludeUpdate) throws EJBDescriptorValidationException,JAXBException {
		for(int i = 0;i < findMethodList.size();i++) {
			FindMethodType findMethodType = (FindMethodType)findMethodList.get(i);
			MethodParamType queryMethodType = findMethodType.getQueryMethod();
			String methodName = queryMethodType.getMethodName();
			jeus.xml.binding.jeusDD.MethodParamsType paramType = queryMethodType.getMethodParams();
			java.util.List paramList;
			
			// (queryMethodType.getMethodParams() == null)이면,
			// 파라미터 없는 메소드이다.
			if(paramType != null) {
				paramList = paramType.getMethodParam();
			}
			else {
				paramList = new ArrayList();
			}
			java.util.List stringParamList = new ArrayList();
			
			for(int j = 0;j < paramList.size();j++) {
				String javaTypeType = (String)paramList.get(j);
				stringParamList.add(javaTypeType);
			}

		// Built the same way as in getEJBQueryMethods, so the runtime and standard entries for one
		// method meet under one key.
		String methodSignature = MethodConvertor.getMethodParamToken(methodName,stringParamList);	

			// removedMethodSignature records signatures already paired from the runtime list, so a
			// second runtime entry for the same method is rejected instead of producing two pairs.
			if(removedMethodSignature.contains(methodSignature)) {
				throw new EJBDescriptorValidationException("the method " + methodSignature + " is described in the jeus-ejb-dd.xml again");
			}

		QueryType queryType = (QueryType)methodMap.get(methodSignature);

		if(queryType != null) { // 기존에 query가 있는 메소드인 경우
				findMethodPairList.add(new FindMethodPair(methodSignature,queryType,findMethodType,defaultIncludeUpdate));
			}
			else { // 기존에 query가 없는 메소드인 경우
				findMethodPairList.add(new FindMethodPair(methodSignature,null,findMethodType,defaultIncludeUpdate));
			}
			// Removing the match keeps the final loop in createFindMethodPairList from adding this
			// method a second time.
			methodMap.remove(methodSignature);
			removedMethodSignature.add(methodSignature);
		}
	}

	public String getMethod() {
		return methodSignature;
	}

	/**
	 * Returns the includeUpdates.
	 * @return boolean
	 */
	public boolean isIncludeUpdates() {
		// Reads the runtime entry, whose flag the constructor filled in from the default when the
		// descriptor left it unset.
		return findMethodType.getIncludeUpdates();
	}

	public String getMethodName() {
		return methodName;
	}

	public ArrayList getMethodParams() {
		return paramList;
	}

	public String getSql() throws EJBDescriptorValidationException {
		// jeus ejb dd -> ejb query 순으로 우선 순위가 부여된다.
		String sql = findMethodType.getSql();
		if (sql != null) { // jeus ejb dd에서 query를 지정한 경우
			return sql;
		} else { // ejb query에서 query를 지정한 경우
			if (queryType != null) {
				// The EJB QL text is trimmed, whereas runtime SQL is returned exactly as written.
				return queryType.getEjbQl().getValue().trim();
			} else { // jeus ejb dd, ejb query 둘다 지정되지 않은 경우
				return null;
			}
		}
	}
}
