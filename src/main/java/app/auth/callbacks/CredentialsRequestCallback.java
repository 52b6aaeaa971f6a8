package app.auth.callbacks;

/**
 * Receives the outcome of a credentials request: a success carrying id and password, or a failure
 * carrying only a message.
 */
public interface CredentialsRequestCallback {

    /**
     * Quando as credenciais são retornadas com sucesso.
     *
     * @param id   ID
     * @param password   password
     */
    void onCredentialsRequestSuccess(String id, String password);

    /**
     * Quando ocorre um erro no processo.
     *
     * @param message mensagem
     */
    void onCredentialsRequestFailed(String message);

}
