/*
 * Base for tokens, storing a byte type code and the owning Main.
 */
package Calvetor;

public abstract class Token{
    public Token(Main main,byte type){
        this.type=type;
        this.main=main;
    }
    public byte type;
    private final Main main;
}
