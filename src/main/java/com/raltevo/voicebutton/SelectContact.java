/*
 * Holds the candidate contacts for a call and builds the text read out when several match.
 * setmContext must come before setArrayContactDetails for lists of two or more, since the context
 * supplies a string resource. setArrayContactDetails also caches the size that findContact uses.
 * findContact resolves a reply: a number below the size picks that index, a larger number is
 * matched inside phone numbers, and non-numeric text gives null.
 */
package com.raltevo.voicebutton;

import android.content.Context;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectContact {
	private boolean needSpecify;
	private String saySelect;
	private ArrayList<ContactDetails> arrayContactDetails = new ArrayList<ContactDetails>();
	private Context mContext;
	private int sizeArr = 0;

	public ContactDetails findContact(String findStr) {
		ContactDetails tempContact;
		// -1 marks a non-numeric reply, and a literal "-1" is treated the same way.
		int digit=-1;
		try {
			digit = Integer.parseInt(findStr);
		} catch(NumberFormatException nfe) {
		} 
		if (digit != -1){
			// если вызываем по номеру, возвращаем его
			if (digit < sizeArr ) { 
				return arrayContactDetails.get(digit);
			} else {
				// если все же цифра не является номером на входе, то ищем 
				for (Iterator<ContactDetails> iterator =
						arrayContactDetails.iterator(); iterator.hasNext();) {
					tempContact = iterator.next();
					if (tempContact.getTelNumber().contains(findStr))
						return tempContact;
				}
					
			}			
		}
		return null;
	}

	public int getSizeArr() {
		return sizeArr;
	}

	public void setmContext(Context context) {
		mContext = context;
	}

	public SelectContact() {
	}

	public ArrayList<ContactDetails> getArrayContactDetails() {
		return arrayContactDetails;
	}

	public void setArrayContactDetails(ArrayList<ContactDetails> arrayContactDetails) {
		this.arrayContactDetails = arrayContactDetails;
		this.saySelect = "";
		// A null list gives size 0 and an empty prompt.
		sizeArr = (arrayContactDetails != null) ? arrayContactDetails.size() : 0;
		if ((arrayContactDetails != null) && (sizeArr > 1)) {
			// Two entries yield one prompt naming index 1; three or more list entries from 1
			// onward with their indices, e.g. size 3 lists 1 and 2. Entry 0 is never announced.
			if (sizeArr == 2) {
				this.saySelect = mContext.getString(R.string.TTS_DialAnumber) + "  " + arrayContactDetails.get(1).getName() + ", "
						+ arrayContactDetails.get(1).getTypeNumber();
			} else {
				for (int nStr = 1; nStr < sizeArr; nStr++) {
					this.saySelect += arrayContactDetails.get(nStr).getName() + ":   "
							+ arrayContactDetails.get(nStr).getTypeNumber() + ",:   скажите  " + nStr + ";,,   ";
				}
			}
		} else {
			this.saySelect = "";
		}
	}

	public String getSaySelect() {
		return this.saySelect;
	}

	public void setSaySelect(String saySelect) {
		this.saySelect = saySelect;
	}

	public boolean isNeedSpecify() {
		return this.needSpecify;
	}

	public void SetNeedSpecify() {
		this.needSpecify = true;
	}

	public void SetNoNeedSpecify() {
		this.needSpecify = false;
	}
}
