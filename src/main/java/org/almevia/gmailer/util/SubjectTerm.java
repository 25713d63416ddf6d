/*
 * Matches messages whose subject contains the pattern, ignoring case, for JavaMail searches; a
 * null subject or a failure reading it counts as no match.
 */
package org.almevia.gmailer.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.StringTerm;

public class SubjectTerm extends StringTerm
{
	public SubjectTerm(String pattern)
	{
		super(pattern, true);
	}

	@Override
	public boolean match(Message m)
	{
		try
		{
			return  m.getSubject() != null && super.match(m.getSubject());
		}
		catch (MessagingException ex)
		{
			Logger.getLogger(SubjectTerm.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return false;
	}
}
