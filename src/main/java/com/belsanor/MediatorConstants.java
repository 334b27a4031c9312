package com.belsanor;

/** Constants shared by the mediator. */
public final class MediatorConstants {
	/** Tag for Logger. */
	public static final String LOGTAG = "com.belsanor"; //$NON-NLS-1$
	
}
