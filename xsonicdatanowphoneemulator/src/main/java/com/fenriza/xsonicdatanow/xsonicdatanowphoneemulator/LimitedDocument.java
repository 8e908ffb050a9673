package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * An insert that would push the length past maxLength is dropped whole, not truncated. With max 10
 * and length 8, "ab" fits but "abc" is rejected. Null inserts are ignored.
 */
public class LimitedDocument extends PlainDocument
{
    private int maxLength; //maximum length of this Document

    //constructor
    public LimitedDocument(int maxLength)
    {
       super();
       this.maxLength = maxLength; //store maximum length
    }

    //insert a string into this document
    public void insertString(int offset, String str, AttributeSet attrSet)
       throws BadLocationException
    {
       //if str is null then return
       if(str == null)
          return;

       //if there is space in this Document for str then insert it
       if((getLength() + str.length() <= maxLength))
       {
          super.insertString(offset, str, attrSet);
       }
    }

} //end of class LimitedDocument
