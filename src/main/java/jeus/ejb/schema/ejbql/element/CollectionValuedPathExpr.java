package jeus.ejb.schema.ejbql.element;

/**
* 
* 
* CollectionValuedPathExpr represents a reference to collection value with properties. Field of this type represents relationship with associated beans.
* Collection values means that the <code> java.util.Collection </ code> or are restricted to applying the <code> java.util.Set objects </ code>. Therefore, ordering is not guaranteed.
* 
* 
*/
public class CollectionValuedPathExpr extends CMRPathExpr {
	/**
	 * prefixes is the list of fields before field.
	 * For instance, 
	 * 		<code>select</code> b.author.book.name
	 * 		->  x.field is name and x.prefixes[] =  {author, book}
	 */
	public CollectionValuedPathExpr(IdentificationVar pIdentificationVar, SingleValuedCMRField[] pPrefixes, CollectionValuedCMRField pField) {
		// The last step is collection-valued, while the prefixes stay single-valued, as in
		// b.author.books.
		super(pIdentificationVar, pPrefixes);
		field = pField;
	}

}
