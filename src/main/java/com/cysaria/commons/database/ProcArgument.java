package com.cysaria.commons.database;

/**
 * One argument of a stored procedure, as listed by sys.user_arguments.
 */
public class ProcArgument {
	private String argumentName;
	private String dataType;
	private String inOut;

	public ProcArgument() {
	}

	/**
	 * The argument name in camel case, for example "P_ORDER_NO" gives "pOrderNo".
	 */
	public String getArgumentNameConvert() {
		return BeanCreator.convertName(argumentName, true);
	}

	public String getArgumentName() {
		return argumentName;
	}

	public void setArgumentName(String argumentName) {
		this.argumentName = argumentName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}
}
