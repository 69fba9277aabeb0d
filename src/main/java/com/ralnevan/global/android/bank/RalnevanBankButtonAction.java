package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;

/** @exclude 
 * Defines an action for a button.
 */
@PublicAPI
public class RalnevanBankButtonAction {
    
    /** @exclude */
    @PublicAPI
    public interface IOnButtonClickAction {
        public void onButtonClicked();
    };
    
    /**
     * Both fields are set only in the constructor and never change afterwards.
     */
    private String message;
    private IOnButtonClickAction action;
    
    /** @exclude 
     * Creates an action for a button.
     * @param message Text displayed on the button.
     * @param action Called when the button is pushed.
     */
    public RalnevanBankButtonAction(String message, IOnButtonClickAction action) {
        this.message = message;
        this.action = action;
    }
    
    /** @exclude 
     * Retrieves message to be displayed on the button.
     * @return Message displayed on the button.
     */    
    public String getMessage() {
        return message;
    }
    /** @exclude 
     * Executes the action specified for button.
     */    
    public void runAction() {
        action.onButtonClicked();
    }
};
