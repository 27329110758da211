/*
 * Sends one stored exception. run takes a single entry from the ExceptionDatabase, formats it into
 * a report body and sends it through a StoredExceptionSendCallback. That callback reads the entry
 * back from this object when the result arrives.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.OdkLogger;

public class StoredExceptionSender
    implements Runnable
{

    public StoredExceptionSender(ExceptionDatabase exceptiondatabase)
    {
        store = exceptiondatabase;
    }

    private String formatException(StoredException storedexception)
    {
        return ExceptionHandleJob.buildReportUrl(storedexception.getContent(), storedexception.getLastOccurTime(), storedexception.getTimes());
    }

    @Override
    public void run()
    {
        try
        {
            storedException = store.getOneStoredException();
            // An empty store ends the chain: nothing is sent and no callback fires.
            if (storedException == null)
            {
                return;
            }
            String s = formatException(storedException);
            (new StoredExceptionSendCallback(this)).send(s);
        }
        catch (Throwable throwable)
        {
            OdkLogger.logErrorWithThrowable("SendStoredExceptionJob", throwable);
        }
    }

    StoredException storedException;
    private ExceptionDatabase store;
}
