/*
 * Opens one JDBC connection in the constructor and runs SQL on it until close. A query keeps its
 * Statement and ResultSet in fields so they can be read later, and the next query or close
 * releases them first. Updates and generic execute calls use a statement that is closed on return,
 * so they leave the stored query result open.
 */
package br.gov.pi.tce.sagres.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Conexão JDBC simples: executa comandos e guarda o resultado da última consulta.
 */
public class DatabaseConnection {

    private Connection connection;
    private Statement statement;
    private ResultSet resultSet;

    public DatabaseConnection(String user, String password, String url, String driverClass)
            throws SQLException, ClassNotFoundException {
        Class.forName(driverClass);
        connection = DriverManager.getConnection(url, user, password);
    }

    public Connection getConnection() {
        return connection;
    }

    /** Executa a consulta e guarda o ResultSet (o anterior é fechado). */
    public ResultSet executeQuery(String sql) throws SQLException {
        // Closing the old pair here means any ResultSet returned by an earlier call becomes
        // unusable once another query runs.
        fecharConsulta();
        statement = connection.createStatement();
        resultSet = statement.executeQuery(sql);
        return resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public int executeUpdate(String sql) throws SQLException {
        try (Statement st = connection.createStatement()) {
            return st.executeUpdate(sql);
        }
    }

    public boolean execute(String sql) throws SQLException {
        try (Statement st = connection.createStatement()) {
            return st.execute(sql);
        }
    }

    private void fecharConsulta() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        if (statement != null) {
            statement.close();
            statement = null;
        }
    }

    /** Fecha consulta e conexão; pode ser chamado mais de uma vez. */
    public void close() throws SQLException {
        // Each field is set to null after closing, so repeated calls skip it; after this the query
        // methods would dereference a null connection.
        fecharConsulta();
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
