/*
 * A number and a name pair, used as a list entry by the pickers.
 */
package app.common;

import java.io.Serializable;

/**
 * A corporation as the corporation picker lists it: its number and name. The server picker uses
 * it too, with the server mode as the number and the mode's label as the name.
 */
public class CorpBrief implements Serializable {
	public String crpNo;
	public String crpNm;

	public CorpBrief() {}

	/**
	 * Being Serializable, an instance can be put into an Intent or Bundle as is.
	 */
	public CorpBrief(String crpNo, String crpNm) {
		this.crpNo = crpNo;
		this.crpNm = crpNm;
	}
}
