package ilog.views.gantt.servlet;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;

/**
 * An abstract container for Servlet parameters.
 */
public abstract class IlvServletParameters
{
    /**
     * Consulted only when a name is absent from this table. A chain may be several levels deep,
     * for example config then context.
     */
    private IlvServletParameters parentParameters;
    /**
     * When set, values are re-decoded from their ISO-8859-1 bytes with this encoding.
     */
    private String characterEncoding;

    
    /**
     * Constructs an <code>IlvServletParameters</code>.
     */
    public IlvServletParameters()
    {
        // Does nothing.
    }


    /**
     * Constructs an <code>IlvServletParameters</code> with a parent parameters.
     */
    public IlvServletParameters(IlvServletParameters parent)
    {
        this.parentParameters = parent;
    }


    /**
     * Returns the parameters as a string table.
     */
    protected abstract Hashtable getParameterTable();


    /**
     * Returns the parent parameters.
     */
    public IlvServletParameters getParentParameters()
    {
        return parentParameters;
    }
    
 
    /**
     * Sets the character encoding name.
     */
    public void setCharacterEncoding(String characterEncoding)
        throws UnsupportedEncodingException
    {
        "".getBytes(characterEncoding);
        // The getBytes call above throws for an unknown name, so only a supported encoding is ever
        // stored.
        this.characterEncoding = characterEncoding;
    }


    /**
     * @return The requested parameter as a string.
     * @exception IlvParameterException If the parameter does not exists 
     * or is empty.
     */
    public String getString(String name) throws IlvParameterException
    {
        String val = (String) getParameterTable().get(name);
        // Only an absent local value falls through to the parent. A locally empty value is
        // rejected without asking the parent.
        if (val == null && parentParameters != null) {
            try {
                // Parent failures are swallowed and val stays null. A value that is empty in the
                // parent is therefore reported as "not found".
                val = parentParameters.getString(name);
            } catch (Exception e) {
            }
        }
            
        if (val == null) {
            throw new IlvParameterException("Parameter \"" + name +
                                            "\" not found");
        } else if (val.length() == 0) {
            throw new IlvParameterException("Parameter \"" + name +
                                            "\" was empty");
        } else {
            if (characterEncoding == null) {
                return val;
            } else {
                try {
                    // Recovers the raw bytes the container decoded as ISO-8859-1 and decodes them
                    // again. With UTF-8, "é" sent as C3 A9 arrives as "Ã©" and becomes "é".
                    return new String(val.getBytes("8859_1"), characterEncoding);
                } catch (UnsupportedEncodingException ignore) {
                    // Setter validation means an unsupported name cannot normally reach here.
                    return val;
                }
            }
        }
    }

    
    /**
     * @return The requested parameter as a string or the default
     * value if the parameter does not exists or is empty.
     */
    public String getString(String name, String defaultVal)
    {
        // Missing and empty both yield defaultVal, which may be null.
        try {
            return getString(name);
        } catch (Exception e) {
            return defaultVal;
        }
    }


    /**
     * @return The requested parameter as a string contained in the authorized
     * list of values, the default value being used if the parameter does not
     * exists or is empty.
     * @exception IlvParameterException If the resulting value is not
     * authorized.
     */
    public String getString(String name, String values[], String defaultVal)
        throws IlvParameterException
    {
        String val = null;
        try {
            val = getString(name);
        } catch (Exception e) {
            // The default is checked against values too. A default outside the list, or a null
            // default with a missing parameter, always throws. Comparison is case-sensitive.
            val = defaultVal;
        }
        for (int i = 0; i < values.length; i++) {
            if (val != null && val.equals(values[i])) {
                return val;
            }
        }
        StringBuffer sb = new StringBuffer("Parameter \"");
        sb.append(name);
        sb.append("\" must be ");
        // With values {"a", "b"} and name "x", the message reads: Parameter "x" must be one of a,
        // b.
        if (values.length > 1) {
            sb.append("one of ");
        }
        for (int i = 0; i < values.length; i++) {                
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        throw new IlvParameterException(sb.toString());
    }


    /**
     * @return A token string array of a parameter delimited by specified 
     * delimiter string.
     * @exception IlvParameterException If the parameter does not exists.
     */
    public String[] getStringArray(String name, String delimiter)
        throws IlvParameterException
    {
        // An empty value throws before tokenizing. A value of only delimiters, such as ",,", gives
        // a zero-length array.
        String val = getString(name);
        String[] values = IlvParameterUtil.parseStringArray(val, delimiter);
        return values;
    }


    /**
     * @return A token string array of a parameter delimited by commas.
     * @exception IlvParameterException If the parameter does not exists.
     */
    public String[] getStringArray(String name)
        throws IlvParameterException
    {
        String val = getString(name);
        return IlvParameterUtil.parseStringArray(val);
    }



    /**
     * @return The boolean value of the requested parameter for input 
     * values "true", "false", "on", "off", "yes" and "no".
     * @exception IlvParameterException If the parameter does not exists
     * or is empty.
     * @exception NumberFormatException if the parameter format is invalid.
     */
    public boolean getBoolean(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);  

        try {
            // The rethrown message adds the parameter name to the lowercased value.
            return IlvParameterUtil.parseBoolean(val);
        } catch (NumberFormatException e) {
            // Throws a NumberFormatException with the parameter name.
            throw new NumberFormatException("Parameter " + name + ", value " +
                                            e.getMessage());
        }
    }


    /**
     * @return The boolean value of the requested parameter or the default 
     * value if the parameter does not exist or bad formatted.
     */ 
    public boolean getBoolean(String name, boolean defaultVal)
    {
        try {
            return getBoolean(name);
        } catch (Exception e) {
            // Every failure, including a bad format, returns defaultVal.
            return defaultVal;
        }
    }


    /**
     * @return A char of a requested parameter.
     * @exception IlvParameterException If the parameter does not exists
     * or is empty.
     */
    public char getChar(String name)
        throws IlvParameterException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);

        if (val.length() == 0) {
            throw new IlvParameterException(name + " is empty string");
        }
        // Only the first character is used: "abc" yields 'a'.
        return val.charAt(0);
    }


    /**
     * @return A character corresponding to the given name or default char if
     * it does not exists or is empty.
     */ 
    public char getChar(String name, char defaultVal)
    {
        try {
            return getChar(name);
        } catch (Exception e) {
            return defaultVal;
        }
    }
    

    /**
     * @return A requested parameter as a double.
     * @exception IlvParameterException If the parameter does not exists.
     * @exception NumberFormatException if the parameter format is invalid.
     */  
    public double getDouble(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);
        // Throws NumberFormatException if the parameter format is invalid.
        return new Double(val).doubleValue();
    }
    

    /**
     * @return A requested parameter as a double, or the default value if
     * the parameter does not exist or is badly formatted.
     */  
    public double getDouble(String name, double defaultVal)
    {
        // Leading and trailing whitespace is accepted, as are forms like "1e3" (1000.0) and "NaN".
        // Anything else yields defaultVal.
        try {
            return getDouble(name);
        } catch (Exception e) {
            return defaultVal;
        }            
    }


    /**
     * @return A requested parameter as a float.
     * @exception IlvParameterException If the parameter does not exists.
     * @exception NumberFormatException If the parameter format is invalid.
     */          
    public float getFloat(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);  
        // Throws a NumberFormatException if the parameter format is invalid.
        return new Float(val).floatValue();
    }
    

    /**
     * @return A requested parameter as a float, or the default value if
     * the parameter does not exist or is badly formatted.
     */          
    public float getFloat(String name, float defaultVal)
    {
        // Accepts the same forms as getDouble, plus a trailing "f" as in "0.5f". Values too large
        // for a float become infinity rather than the default.
        try {
            return getFloat(name);
        } catch (Exception e) {
            return defaultVal;
        }            
    }


    /**
     * @return A requested parameter as a int.
     * @exception IlvParameterException If the parameter does not exists.
     * @exception NumberFormatException If the parameter format is invalid.
     */          
    public int getInteger(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);  
        // Throws a NumberFormatException if the parameter format is invalid.
        return Integer.parseInt(val);
    }


    /**
     * @return A requested parameter as a int, or the default value if
     * the parameter does not exist or is badly formatted.
     */   
    public int getInteger(String name, int defaultVal)
    {
        // parseInt does not trim, so " 5" yields defaultVal. So does an out-of-range value such as
        // 3000000000.
        try {
            return getInteger(name);
        } catch (Exception e) {
            return defaultVal;
        }            
    }


    /**
     * @return A requested parameter as a long.
     * @exception IlvParameterException If the parameter does not exists.
     * @exception NumberFormatException If the parameter format is invalid.
     */          
    public long getLong(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);  
        // Throws a NumberFormatException if the parameter format is invalid.
        return Long.parseLong(val);
    }

    
    /**
     * @return A requested parameter as a long, or the default value if
     * the parameter does not exist or is badly formatted.
     */
    public long getLong(String name, long defaultVal)
    {
        // A value beyond the long range, such as 9223372036854775808, yields defaultVal.
        try {
            return getLong(name);
        } catch (Exception e) {
            return defaultVal;
        }            
    }


    /**
     * Returns the requested parameter as a <code>Date</code> object.
     * <p> The valid format for a date is
     * 
     * <code>y, m, d [, h [, m [, s]]]</code> <br>
     * where y is the full year, m is the month (from 0 to 11), d is the day, 
     * h is the hour, m is the minute and s is the second. 
     * @exception IlvParameterException if the parameter does not exists.
     * @exception NumberFormatException if the parameter format is invalid.
     */ 
    public Date getDate(String name)
        throws IlvParameterException, NumberFormatException
    {
        // Throws an IlvParameterException if the parameter does not exists.
        String val = getString(name);

        // Adds the parameter name to the parse error message.
        try {
            return IlvParameterUtil.parseDate(val);
        } catch (NumberFormatException e) {
            // Throws a NumberFormatException with the parameter name.
            throw new NumberFormatException("Parameter " + name + ", value " +
                                            e.getMessage());
        }
    }


    /**
     * Returns the requested parameter as a <code>Date</code> object, or the
     * default value if the parameter does not exist or is badly formatted.
     *<p> The valid format for a date is
     * 
     *<code> y, m, d [, h [, m [, s]]]</code> <br>
     * where y is the full year, m is the month (from 0 to 11), d is the day, 
     * h is the hour, m is the minute and s is the second.
     */ 
    public Date getDate(String name, Date defaultVal)
    {
        // Missing, empty or unparsable values all yield defaultVal.
        try {
            return getDate(name);
        } catch (Exception e) {
            return defaultVal;
        }            
    }
}
