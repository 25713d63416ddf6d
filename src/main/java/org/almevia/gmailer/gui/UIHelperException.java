package org.almevia.gmailer.gui;

/**
 * Thrown by doSave when the account test returns a message, which becomes the detail message.
 */
public class UIHelperException extends Exception
{
    /**
     * Creates a new instance of <code>UIHelperException</code> without detail message.
     */
    public UIHelperException(  )
    {
    }

    /**
     * Constructs an instance of <code>UIHelperException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public UIHelperException( String msg )
    {
        super( msg );
    }

    public UIHelperException( String message,
                              Throwable cause )
    {
        super( message,
               cause );
    }

    public UIHelperException( Throwable cause )
    {
        super( cause );
    }
}
