/*
 * Runs one generated query. select binds arguments through inFields in the order given by inputIdx
 * and executes. It then either converts the rows through outField or returns them as an
 * EJBResultSet. EJBQLHandler.generate fills the public fields.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.Container;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.FieldRW;

public class EJBSelector
{
	public String sql;
	public FieldRW outField;
	public FieldRW[] inFields;
	public int[] inputIdx;
	private boolean isResultSet;

	public void setContainer(Container con)
	{
		// Only CMR output fields are given the container.
		if (outField instanceof CMRFieldRW)
			((CMRFieldRW)outField).myContainer = (CMEntityContainer)con;
	}
	
	/**
	 * Runs the select SQL with the given arguments.
	 * @return Java Object or JDBC ResultSet
	 * @throws Exception
	 */
	public Object select(Connection con,
						Object[] args, boolean isLocal, boolean isLocalIntf, int fetchSize) throws Exception
	{
		PreparedStatement stat = con.prepareStatement(sql);
		try {
		stat.setFetchSize(fetchSize);
		// Each write returns the number of placeholders it used, so a two-column key at position 1
		// moves the next argument to position 3.
		int idx = 1;
		for (int i = 0; i < inputIdx.length; i ++)
			idx += inFields[inputIdx[i]].write(args[inputIdx[i]], stat, idx);
		
		ResultSet result = stat.executeQuery();
		
		// The statement stays open and goes to the EJBResultSet with the connection; otherwise it
		// is closed after reading from column 1.
		if (isResultSet)
			return new EJBResultSet(result, con, stat);
		else {
			Object returnValue = outField.read(result, 1, isLocal, isLocalIntf);
			result.close();
			stat.close();
			return returnValue;
		}
		} catch (Exception e) {
			// On failure the statement is closed quietly and the original exception is rethrown.
			try { stat.close(); } catch (Exception ignore) {}
			throw e;
		}
	}

	@Override
	public String toString()
	{
		StringBuffer tmp = new StringBuffer(sql);
		
		if(inputIdx.length > 0)
		{
			tmp.append(", input index order : ");
			for(int i=0;i<inputIdx.length;i++)
				tmp.append("[").append(inputIdx[i]).append("]");
		}

		return tmp.toString();
	}

	public void setResultSet() {
		this.isResultSet = true;
	}
}
