/*
 * Holds a process-wide, in-memory list of token errors: addError appends, and getErrors returns
 * the same list object. Nothing here clears it.
 */
package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.model.TokenError;

import java.util.ArrayList;
import java.util.List;

public class TokenErrorCollector
{
    private List<TokenError> tokenErrors;

    private volatile static TokenErrorCollector instance = null;

    private TokenErrorCollector()
    {
        // Initial capacity 2; the list grows as errors are added.
        tokenErrors = new ArrayList<>(2);
    }

    /**
     * 单例模式声明
     */
    public static TokenErrorCollector getInstance()
    {
        if (instance == null)
        {
            synchronized (TokenErrorCollector.class)
            {
                // 作用是双重检查
                if (instance == null)
                {
                    instance = new TokenErrorCollector();
                }
            }
        }
        return instance;
    }

    public void addError(String token, String branch, String errorMsg)
    {
        if(tokenErrors != null)
        {
            tokenErrors.add(new TokenError(token, branch, errorMsg));
        }
    }

    public List<TokenError> getErrors()
    {
        // Returns the live list, not a copy, so later addError calls show up in it.
        return tokenErrors;
    }
}
