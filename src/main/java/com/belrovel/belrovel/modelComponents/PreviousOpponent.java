package com.belrovel.belrovel.modelComponents;

import java.io.Serializable;

/** This class contains all necessary information relating to previous opponents.
 */
public class PreviousOpponent implements Serializable
{
	private static final long serialVersionUID = 1L;
	String name;
	String preferedLanguage;
	int id;
	
	/** This is the PreviousOpponent constructor.
	 * @param name - the name of the PreviousOpponent
     * @param preferedLanguage - the prefered language of the PreviousOpponent
     * @param id - the id number of the PreviousOpponent
     */
	PreviousOpponent(String name, String preferedLanguage, int id)
	{
		this.name = name;
		this.preferedLanguage = preferedLanguage;
		this.id = id;
	}
	/** @return the name string of the PreviousOpponent.
     */
	public String getName()
	{
		return this.name;
	}
	/** @return the preferedLanguage of the PreviousOpponent.
     */
	public String getPreferedLanguage()
	{
		return this.preferedLanguage;
	}
	/** @return the id of the PreviousOpponent.
     */
	int getId()
	{
		return this.id;
	}
	/** This method sets the preferedLanguage of the PreviousOpponent
     * @param preferedLanguage - the new prefered language of the player
     * @postcondition - the preferedLanguage of the PreviousOpponent is changed
     */
	void setPreferedLanguage(String preferedLanguage)
	{
		this.preferedLanguage = preferedLanguage;
	}
	@Override
	public boolean equals(Object o)
	{
		// Two opponents are equal when both id and name match; the preferred language is ignored.
		return (o instanceof PreviousOpponent) &&
				this.id == ((PreviousOpponent) o).id &&
				this.name.equals(((PreviousOpponent) o).name);
	}
	@Override
	public int hashCode()
	{
		return 31 * this.id + this.name.hashCode();
	}
}
